/* Stands in for PRDownloader's Error (not served here): what went wrong, as text. */
package com.downloader;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
