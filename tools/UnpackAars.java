import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: Maven puts no AAR on a class path, so the build copies the AARs into a folder and
 * this program unpacks each one's classes.jar and libs/*.jar into a classes folder.
 * Arguments: the folder holding the AARs, the classes folder.
 */
public class UnpackAars {
	public static void main(String[] args) throws Exception {
		File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
		Path dest = new File(args[1]).toPath();
		if (aars == null) {
			return;
		}
		for (File aar : aars) {
			try (ZipFile zip = new ZipFile(aar)) {
				for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
					String name = entry.getName();
					if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
						unpackJar(zip.getInputStream(entry).readAllBytes(), dest);
					}
				}
			}
		}
	}

	private static void unpackJar(byte[] jar, Path dest) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				String name = entry.getName();
				if (entry.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) {
					continue;
				}
				Path target = dest.resolve(name);
				Files.createDirectories(target.getParent());
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
