package com.main.utils.zip;

/** An entry of a zip file, by its name; a name that ends with "/" is a directory. */
public class ZipEntry {
    private final String name;

    public ZipEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return name.endsWith("/");
    }
}
