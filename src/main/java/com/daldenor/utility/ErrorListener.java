package com.daldenor.utility;

/**
 * Keeps the last error reported inside the picker and tells the one listener about it.
 */
public class ErrorListener {
    private String errorMessage;
    private Runnable listener;

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        if (listener != null) {
            listener.run();
        }
    }

    public String errorMessage() {
        return errorMessage;
    }
}
