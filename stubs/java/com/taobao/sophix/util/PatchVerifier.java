// Stand-in for the Sophix hot-fix SDK's patch signature check. Comparing with the APK's signing key needs the
// device's package signatures; here a patch passes when it is a readable jar whose every entry is signed
// and intact (reading an entry of a signed jar throws SecurityException when it was altered).
package com.taobao.sophix.util;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PatchVerifier {
    public static boolean verify(File patch) throws Exception {
        JarFile jar = new JarFile(patch, true);
        try {
            boolean signed = false;
            byte[] buf = new byte[8192];
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jar.getInputStream(entry);
                while (in.read(buf) != -1) {
                }
                in.close();
                if (entry.getCodeSigners() == null) {
                    return false;
                }
                signed = true;
            }
            return signed;
        } finally {
            jar.close();
        }
    }
}
