/*
 * Creates, locates and writes files under the device's external storage root. createFile passes
 * the path as a child of that directory, while getBilletFile and writeFile append it to the
 * directory's string form, so their path must begin with a separator: "/doc.pdf" gives
 * "<root>/doc.pdf".
 */
package br.com.obnelia.pslibs.checkout_in_app.transparent.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void createFile(String path){
        File file = new File(Environment.getExternalStorageDirectory(), path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers are not forced to catch
            // it.
            throw new RuntimeException("Could not create file " + file.getAbsolutePath(), e);
        }
    }

    public static File getBilletFile(String path){
        return new File(Environment.getExternalStorageDirectory() + path);
    }

    public static File writeFile(InputStream in, String path) {
        OutputStream out = null;
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory() + path);
            byte[] buffer = new byte[4 * 1024];
            // An existing file at this path is overwritten, not appended to.
            out = new FileOutputStream(file);
            int length;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The input stream is closed here too, so the caller hands over ownership of it.
                if (in != null) in.close();
                if (out != null) out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Returned even when the copy failed, because the IOException is only printed; the file
        // may then be partial or absent.
        return file;
    }

}
