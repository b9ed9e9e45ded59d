/*
 * Provides static file and crypto helpers: quiet closing, directory clearing, file and stream
 * copying, RSA decryption of a pipe-separated string pair, AES decryption of a file into a
 * temporary file, and extraction of one file from a zip. The decryption and unzip methods catch
 * their exceptions, log or print them, and signal failure by returning null, while copyFile
 * signals failure by throwing. decryptPatchFile and unzipSingleFile consume their input: the first
 * deletes the source on success, the second deletes the zip on every path.
 */
package com.taobao.sophix.d;

import android.app.Application;
import android.util.Base64;
import android.util.Pair;

import com.taobao.sophix.SophixManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Closes the resource if non-null; an IOException from close is printed and not propagated, so
     * callers can use this in finally blocks without it replacing an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes only the direct children of a directory and ignores null, missing or non-directory
     * arguments; there is no recursion, so a non-empty subdirectory stays because File.delete
     * fails on it, and failed deletes are not reported.
     */
    public static void clearDirectory(File targetlocation) {
        if (targetlocation != null && targetlocation.exists() && targetlocation.isDirectory()) {
            File[] files = targetlocation.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    //假设里面只有文件
                    childFile.delete();
                }
            }
        }
    }

    // 复制文件
    public static void copyFile(File src, File dest) throws IOException {
        // Any failure deletes dest so no partial copy remains; IOExceptions are rethrown as they
        // are, and anything else is wrapped in an IOException carrying both absolute paths.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            if (!dest.exists()) {
                dest.createNewFile();
            }
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            // One transferTo from position 0 for the full source size copies channel to channel;
            // the FileOutputStream has already truncated dest, so a longer existing file leaves no
            // trailing bytes.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            SophixLogger.debug(TAG, "copyFile(src=" + src + ", dest=" + dest + ")");
        } catch (IOException e) {
            dest.delete();
            SophixLogger.warn(TAG, "copyFile", e);
            throw e;
        } catch (Throwable e) {
            dest.delete();
            SophixLogger.warn(TAG, "copyFile", e);
            throw new IOException("Failed to copy file[src=" + src.getAbsolutePath() + ", dest=" + dest.getAbsolutePath() + "]", e);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Pumps the input into the output in chunks of up to 4092 bytes until end of stream; neither
     * stream is flushed or closed here, so the caller owns both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] b = new byte[4092];
        int len = 0;
        while ((len = inputStream.read(b)) != -1) {
            outputStream.write(b, 0, len);
        }
    }

    /**
     * Base64-decodes the ciphertext and the PKCS#8 private key, RSA-decrypts, then splits the
     * UTF-8 plaintext on '|'. Any failure yields null, as does a plaintext without exactly two
     * parts. Example: "id|secret" gives Pair("id", "secret"), while "a|b|c" has three parts and
     * "a|" splits to one (the trailing empty string is dropped), so both give null.
     */
    public static Pair<String, String> decryptRsaPair(String encryptPairTxt, String privateKey) {
        byte[] decryptedPair = null;
        try {
            byte[] encrypted = Base64.decode(encryptPairTxt, Base64.DEFAULT);
            byte[] privateKeyEncoded = Base64.decode(privateKey, Base64.DEFAULT);
// prepare key
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyEncoded);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(keySpec);
            // init cipher

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
// do decryption
            decryptedPair = cipher.doFinal(encrypted);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (decryptedPair != null) {
            try {
                String[] strings = new String(decryptedPair, "utf-8").split("\\|");
                if (strings != null && strings.length == 2) {
                    return new Pair<String, String>(strings[0], strings[1]);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据密钥将加密文件以AES/ECB方式解密成明文
     *
     * @param src            密文
     * @param key            密钥
     * @param tempBesideSrc  为true时临时文件放在密文所在目录，否则放在应用缓存目录
     */
    public static File decryptFileEcb(File src, String key, boolean tempBesideSrc) {
        // The UTF-8 bytes of key are used directly as the AES key, so they must be 16, 24 or 32
        // bytes long, or init fails and null is returned; src itself is left in place.
        File dest = null;
        boolean fine = false;
        InputStream fis = null;
        CipherInputStream cis = null;
        OutputStream fos = null;
        try {
            byte[] buffer = null;
            // When tempBesideSrc is false, the temp file goes in the application's cache
            // directory; any exception from reaching that application is caught and ends in null.
            if (tempBesideSrc) {
                dest = File.createTempFile(src.getName(), ".ldecrypt", src.getParentFile());
            } else {
                Application context = SophixManager.getInstance().internal().application;
                dest = File.createTempFile(src.getName(), ".ldecrypt", context.getCacheDir());
            }

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            Key secretKey = new SecretKeySpec(key.getBytes("utf-8"), "AES");
            // ECB takes no IV, so the SecureRandom given here does not change the decrypted
            // output.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new SecureRandom());
            fis = new FileInputStream(src);
            cis = new CipherInputStream(fis, cipher);
            fos = new FileOutputStream(dest);
            buffer = new byte[1024];
            int i = 0;
            while ((i = cis.read(buffer)) != -1) {
                fos.write(buffer, 0, i);
            }
            // fine is set only after the whole stream is copied, so a failure mid-stream still
            // returns null.
            fine = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(cis);
            closeQuietly(fos);
        }
        return fine ? dest : null;
    }


    /**
     * 根据加密解密算法的密钥和初始化向量将加密文件解密成明文
     *
     * @param src 密文
     * @param key 密钥
     * @param iv  CBC初始化向量
     */
    public static File decryptPatchFile(File src, String key, String iv) {
        // Uses the UTF-8 key and IV strings directly; the IV must encode to 16 bytes, the AES
        // block size, or init fails. On success src is deleted and the plaintext file is returned;
        // on failure the error is logged, src is kept and null is returned.
        boolean fine = false;
        InputStream fis = null;
        CipherInputStream cis = null;
        OutputStream fos = null;
        File dest = null;
        try {
            byte[] buffer = null;

            // createTempFile inserts a unique part between prefix and suffix, so repeated calls
            // don't overwrite earlier outputs; a src name shorter than three characters makes it
            // throw, which ends in null.
            dest = File.createTempFile(src.getName(), ".decrypt", src.getParentFile());

            AlgorithmParameterSpec iver = new IvParameterSpec(iv.getBytes("UTF-8"));// 加密算法的IV
            Key secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iver);
            fis = new FileInputStream(src);
            cis = new CipherInputStream(fis, cipher);
            fos = new FileOutputStream(dest);
            buffer = new byte[1024];
            int i = 0;
            while ((i = cis.read(buffer)) != -1) {
                fos.write(buffer, 0, i);
            }
            fine = true;
        } catch (Exception e) {
            SophixLogger.error(TAG, "[decryptPatchFile] decrypt hotfix patch file error", e);
        } finally {
            closeQuietly(fis);
            closeQuietly(cis);
            closeQuietly(fos);
        }
        // src is deleted only after dest has been fully written, so a failed decryption keeps the
        // ciphertext.
        if (fine) {
            src.delete();
        } else {
            dest = null;
        }
        return dest;
    }


    /**
     * Returns the first file entry that is written without error into a cleared "unzip"
     * subdirectory of unzipPath, or null when the zip is missing, holds no such entry, or
     * extraction aborts.
     */
    public static File unzipSingleFile(String zipFilePath, String unzipPath) {
        File fileRet = null;
        File srcFile = null;
        try {
            //1.先判断文件是否存在
            srcFile = new File(zipFilePath);
            if (!srcFile.exists()) {
                SophixLogger.warnMessage(TAG, "unZipSingleFile file don't exist", "zipFilePath", zipFilePath);
                return null;
            }
            // Example: unzipPath "/data/p" becomes "/data/p/unzip"; its old files are cleared so
            // earlier outputs don't linger, and it is created if absent.
            unzipPath = unzipPath + File.separator + "unzip";
            File unzipDir = new File(unzipPath);
            clearDirectory(unzipDir);
            if (!unzipDir.exists()) {
                unzipDir.mkdirs();
                SophixLogger.debug(TAG, "unZipSingleFile", "make dir", unzipPath);
            }
            FileOutputStream fileOut = null;
            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry = null;
            File file = null;
            int readedBytes = 0;
            byte buf[] = new byte[1024];
            try {
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    // Each entry's canonical path must start with the unzip directory's canonical
                    // path plus a separator; an entry such as "../x" fails this, and the thrown
                    // exception aborts extraction, so the method returns null.
                    String entryName = zipEntry.getName();
                    // 条目只能解压到解压目录之内
                    if (!new File(unzipDir, entryName).getCanonicalPath().startsWith(unzipDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("zip entry outside unzip dir: " + entryName);
                    }
                    // Directory entry names end in '/', which is stripped before the directory and
                    // its parents are created.
                    if (zipEntry.isDirectory()) {
                        // mkdir a directory
                        entryName = entryName.substring(0, entryName.length() - 1);
                        File mkdir = new File(unzipPath + File.separator + entryName);
                        mkdir.mkdirs();
                    } else {
                        // The parent directory must already exist, from an earlier directory
                        // entry; otherwise createNewFile throws outside the inner try, and the
                        // outer catch makes the method return null.
                        file = new File(unzipPath + File.separator + entryName);
                        file.createNewFile();
                        try {
                            // open the file under zip file
                            fileOut = new FileOutputStream(file);
                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so this loop copies exactly one entry.
                            while ((readedBytes = zipIn.read(buf)) != -1) {
                                fileOut.write(buf, 0, readedBytes);
                                fileOut.flush();
                            }
                            fileRet = file;
                            // Stops after the first file that is fully written, leaving later
                            // entries unextracted; if writing throws instead, the error is logged
                            // and the loop moves on to the next entry.
                            break;
                        } catch (Exception e) {
                            SophixLogger.error(TAG, "[unZipSingleFile] unZip hotfix patch file error", e);
                        } finally {
                            closeQuietly(fileOut);
                        }
                    }
                }
            } finally {
                closeQuietly(zipIn);
            }
        } catch (Exception e) {
            SophixLogger.error(TAG, "[unZipSingleFile] unZip hotfix patch file error", e);
        } finally {
            // Runs on every path, including the early return for a missing file, so the source zip
            // is consumed even when extraction fails.
            srcFile.delete();
        }
        return fileRet;
    }
}
