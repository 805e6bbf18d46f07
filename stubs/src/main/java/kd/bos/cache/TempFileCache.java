/*
 * Stand-in for the host platform: keeps files in a temp folder and hands out their file: URLs.
 * The timeouts are not enforced.
 */
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TempFileCache {
    TempFileCache() {
    }

    /** Saves the stream as a file with that name and returns its file: URL. */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            Path file = newFolder().resolve(name);
            Files.copy(in, file);
            return file.toUri().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Zips the files behind the URLs (each by its file name) and returns the zip's file: URL. */
    public String compress(String zipName, String[] urls, int timeoutSeconds) {
        try {
            Path zip = newFolder().resolve(zipName);
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
                for (String url : urls) {
                    Path file = Paths.get(URI.create(url));
                    out.putNextEntry(new ZipEntry(file.getFileName().toString()));
                    Files.copy(file, (OutputStream) out);
                    out.closeEntry();
                }
            }
            return zip.toUri().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Each file gets its own folder, so equal names do not collide.
    private static Path newFolder() throws IOException {
        return Files.createTempDirectory("tempfilecache");
    }
}
