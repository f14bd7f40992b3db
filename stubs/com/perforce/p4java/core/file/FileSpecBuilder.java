// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.core.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileSpecBuilder {

    /** One spec for each path, as typed. */
    public static List<IFileSpec> makeFileSpecList(String[] paths) {
        List<IFileSpec> specs = new ArrayList<>();
        for (String path : paths) {
            specs.add(new IFileSpec(Map.of("original", path)));
        }
        return specs;
    }
}
