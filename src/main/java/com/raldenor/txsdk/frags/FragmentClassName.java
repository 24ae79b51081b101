/*
 * String keys that FragmentManager.createFragment switches on by exact value; AGREEMENT and
 * AGREEMENT_NOBLE share one fragment class and differ only in the name it is given.
 */
package com.raldenor.txsdk.frags;

/**
 * Names of the screens FragmentManager can show. RaldenorXieyiFragment hands a name back to
 * switchFragment when it closes, so these values travel through its "page,from" args.
 */
public class FragmentClassName {
    public static final String LOGIN = "LOGIN";
    public static final String REGIST = "REGIST";
    public static final String XIEYI = "XIEYI";
    public static final String AGREEMENT = "AGREEMENT";
    public static final String AGREEMENT_NOBLE = "AGREEMENT_NOBLE";
    public static final String PERMISSION = "PERMISSION";
}
