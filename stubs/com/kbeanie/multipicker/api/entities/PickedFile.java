// Stand-in for the picker library's picked file (com.kbeanie.multipicker.api.entities.PickedFile),
// which is not served: plain public fields, as the callers read and write them.
package com.kbeanie.multipicker.api.entities;

public class PickedFile {
    /** Absolute path of the file on disk; processing may point it at a resized copy. */
    public String originalPath;
    public String fileName;
}
