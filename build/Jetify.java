// Build step: translates the pre-AndroidX libraries (android.support.* bytecode and resources)
// to their AndroidX names with the served Jetifier, as an Android build's Jetifier does.
// Usage: java -cp <jetifier classpath> build/Jetify.java <input dir> <output dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        Set<FileMapping> files = new HashSet<>();
        // Each input file is written under the same name in the output directory. A missing input
        // directory makes listFiles return null, and the loop then fails.
        for (File f : in.listFiles())
            files.add(new FileMapping(f, new File(out, f.getName())));
        // The default Jetifier configuration supplies the mapping from support-library names to
        // AndroidX names.
        Processor.Companion.createProcessor(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, null, null)
                .transform(files, false);
    }
}
