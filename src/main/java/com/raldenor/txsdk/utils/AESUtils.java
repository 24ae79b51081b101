/*
 * Provides the assets folder name for AES files and two methods that always throw
 * UnsupportedOperationException.
 */
package com.raldenor.txsdk.utils;

/*
 * The game may ship encrypted assets (<folderName>/<encrypted name>.aes). Their key is not part of
 * this project, so no decoder is written: encryptHexString and decrypt throw.
 * MyResourceClient.tryGetResFromAssets catches that and returns null, so the page loads those
 * files itself.
 */
public class AESUtils {

    /** The assets folder the encrypted files would be in. */
    public static String folderName = "aes";

    public static String encryptHexString(String text) {
        throw new UnsupportedOperationException("加密资源的密钥不在本项目中, 不做加密");
    }

    public static byte[] decrypt(byte[] data) {
        throw new UnsupportedOperationException("加密资源的密钥不在本项目中, 不做解密");
    }
}
