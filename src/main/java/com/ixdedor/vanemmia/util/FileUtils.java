/*
 * Static file helpers: xorCopy writes a stream to a file with each byte XORed against a repeating
 * key, unzip extracts a zip archive into a directory, and readFile returns a text file's contents.
 * xorCopy closes the input stream it is given and logs I/O failures instead of throwing them,
 * while unzip and readFile close their own streams and pass IOException to the caller.
 */
package com.ixdedor.vanemmia.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * secret must be non-empty, or the modulo divides by zero. Each chunk XORs with the key
     * from index 0, and only the bytes read are written.
     */
    public static void xorCopy(InputStream inStream,File targetFile, String secret){

        try {
            // The target file is created, or truncated if it exists.
            FileOutputStream fstream = new FileOutputStream(targetFile);
            try {
                byte buf[] = new byte[1024];
                byte bufout[] = new byte[1024];
                // getBytes uses the platform default charset, so the key bytes of a non-ASCII
                // secret depend on that charset.
                byte [] secretBytes = secret.getBytes();
                int read;
                // Copying ends when read returns -1 at the end of the stream, and also on a return
                // of 0.
                while (( read=inStream.read( buf ) ) > 0 ) {
                    for(int i=0;i< 1024; i++){
                        bufout[i] = (byte) (buf[i] ^ secretBytes[i % secretBytes.length]);
                    }

                    fstream.write( bufout, 0, read );
                }
            } finally {
                inStream.close();
                fstream.close();
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

    public static void unzip(File zipfile, File directory) throws IOException {
        ZipInputStream zfile = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
        try {
            final byte[] buffer = new byte[8192];
            ZipEntry zentry;
            while ((zentry = zfile.getNextEntry()) != null) {
                final File target = new File(directory, zentry.getName());
                // Reject entries whose names lead outside the target directory
                final String canonicalDir = directory.getCanonicalPath();
                final String canonicalTarget = target.getCanonicalPath();
                if (!canonicalTarget.equals(canonicalDir)
                        && !canonicalTarget.startsWith(canonicalDir + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + zentry.getName());
                }
                // A file entry needs its parent directory and a directory entry needs itself;
                // either is created with any missing ancestors, and a failure stops extraction
                // with FileNotFoundException.
                final File targetDir = zentry.isDirectory() ? target : target.getParentFile();
                if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            targetDir.getAbsolutePath());
                }
                if (!zentry.isDirectory()) {
                    // An existing file at the target path is overwritten; read returns -1 at the
                    // end of the current entry, not of the whole archive.
                    FileOutputStream ostream = new FileOutputStream(target);
                    try {
                        for (int read = zfile.read(buffer); read != -1; read = zfile.read(buffer)) {
                            ostream.write(buffer, 0, read);
                        }
                    } finally {
                        ostream.close();
                    }
                }
            }
        }
        finally {
            zfile.close();
        }
    }

    public static String readFile(String path) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(path));
        StringBuilder sb = new StringBuilder();
        String line;
        // Every line, the last included, gets the platform separator appended, so line endings are
        // normalised and a trailing one is always present: "a\r\nb" becomes "a\nb\n" where the
        // separator is "\n".
        String ls = System.getProperty("line.separator");

        try {
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append(ls);
            }

            return sb.toString();
        } finally {
            br.close();
        }
    }
}
