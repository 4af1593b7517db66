// Stand-in for the picker library's checked error (com.kbeanie.multipicker.api.exceptions), not
// served: an image that could not be read or written.
package com.kbeanie.multipicker.api.exceptions;

public class ImageProcessingException extends Exception {

    public ImageProcessingException(String message) {
        super(message);
    }

    public ImageProcessingException(Exception cause) {
        super(cause);
    }
}
