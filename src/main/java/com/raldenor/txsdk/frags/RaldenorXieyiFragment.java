/*
 * Shows one agreement or notice page. The argument string chooses a page number and a return
 * target. The page number picks both the title and the asset text file, whose text is rendered as
 * HTML with web links and scrolling. The close button either clears the fragments or switches back
 * to the fragment named in from.
 */
package com.raldenor.txsdk.frags;

import android.app.Fragment;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldenor.txsdk.R;
import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.AssetFileUtils;
import com.raldenor.txsdk.utils.MyLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RaldenorXieyiFragment extends Fragment implements View.OnClickListener {

    /**
     * "2,LOGIN" gives page "2" and from "LOGIN", and "1" gives from "". "" splits to one empty
     * string, so the page is "" and onCreate turns it into 0. "," splits to an empty array, so the
     * page is "0".
     */
    public static RaldenorXieyiFragment newInstance(String args){
        RaldenorXieyiFragment fragment = new RaldenorXieyiFragment();
        String strs[] = args.split(",");
        String xieyiPage = strs.length >=1?strs[0]:"0";
        String from = strs.length>=2?strs[1]:"";
        Bundle iArgs = new Bundle();
        iArgs.putString("xieyiPage",xieyiPage);
        iArgs.putString("from",from);
        fragment.setArguments(iArgs);
        return fragment;
    }

    private View view;
    private int xieyiPage;
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String ageStr = getArguments().getString("xieyiPage");
        // An empty page string becomes 0; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        xieyiPage = "".equals(ageStr)?0:Integer.parseInt(ageStr);
        from = getArguments().getString("from");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.CustomDialog));
        view = inflater.inflate(R.layout.fragment_xieyi, container, false);
        view.findViewById(R.id.xieyi_close_iv).setOnClickListener(this);
        TextView titleTxt = view.findViewById(R.id.xieyi_title_txt);
        titleTxt.setText(getTitleStr());
        String loadStr = readTxtContent();
        TextView txt = view.findViewById(R.id.xieyi_content_txt);
        // The link mask is set before setText so that web URLs in the parsed HTML become
        // clickable; Html.fromHtml treats plain newlines as spaces.
        txt.setAutoLinkMask(Linkify.WEB_URLS);
        txt.setMovementMethod(ScrollingMovementMethod.getInstance());
        txt.setText(Html.fromHtml(loadStr));
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xieyi_close_iv) {
            // An empty from means the page was not opened from another fragment, so closing clears
            // fragments instead of switching.
            if(from.isEmpty()){
                FragmentManager.getIns().clearFragment();
            }else {
                FragmentManager.getIns().switchFragment(from);
            }
        }
    }

    // 读取Json文件
    public String readJsonContent() {
        String content = "未知内容";
        try {
            String page = getFileName();
            MyLogger.i("xieyi","xieyi page :"+page);
            AssetManager am = getActivity().getAssets();
            InputStreamReader isr = new InputStreamReader(am.open(page), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String mimeTypeLine = null;
            while ((mimeTypeLine = br.readLine()) != null) {
                builder.append(mimeTypeLine);
            }
            br.close();
            isr.close();
            JSONObject obj = new JSONObject(builder.toString());
            content = obj.getString("content");
            Log.i("TESTJSON", "content=" + content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    // 读取txt
    public  String  readTxtContent(){
        // Joins the pieces returned by AssetFileUtils.readFileToString with no separator, reading
        // through the SDK's activity rather than this fragment's.
        String page = getFileName();
        String data = String.join("", AssetFileUtils.readFileToString(RaldenorSDK.ins().getActivity(),page,null));
        return data;
    }

    /**
     * Page 2 maps to xieyi2.txt and 3 to age.txt; any other value, including 0 and 1, falls back
     * to xieyi.txt. getTitleStr uses the same mapping for titles.
     */
    private String getFileName(){
        String page;
        switch (xieyiPage){
            case 2:
                page = "xieyi2.txt";
                break;
            case 3:
                page = "age.txt";
                break;
            default:
                page = "xieyi.txt";
                break;
        }
        return page;
    }

    private String getTitleStr(){
        String title;
        switch (xieyiPage){
            case 2:
                title = "隐私协议";
                break;
            case 3:
                title = "适龄提示";
                break;
            default:
                title = "用户协议";
                break;
        }
        return title;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns zero or -1, then decodes the whole
     * buffer as UTF-8.
     */
    private String loadTextFile(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024*4];
        int n = 0;
        while ((n = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, n);
        }
        String txt = new String(outputStream.toByteArray(),"UTF8");
        return txt;
    }

}
