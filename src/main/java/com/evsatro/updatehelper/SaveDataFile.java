/*
 * Writes text lines to one file; openFile must come first, since saveDataToFile and closeFile do
 * nothing while no writer is open.
 */
package com.evsatro.updatehelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// 把数据按行写进一个文件
public class SaveDataFile {
    private File file;
    private FileWriter writer;

    public SaveDataFile(String dir, String name) {
        file = new File(dir, name);
    }

    public void openFile(boolean append) {
        try {
            // With append false an existing file is truncated; if opening fails the writer stays
            // null and later saves are skipped.
            file.getParentFile().mkdirs();
            writer = new FileWriter(file, append);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveDataToFile(String data) {
        if (writer == null) {
            return;
        }
        try {
            writer.write(data + "\n");
            // Flushing after each line keeps what was written on disk even if closeFile is never
            // reached.
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeFile() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Clearing the writer lets openFile be called again and turns later saves into no-ops.
        writer = null;
    }

    public String getFullPath() {
        return file.getAbsolutePath();
    }
}
