/*
 * A checked I/O exception that carries either a text message or an OfflineRequest. getMessage
 * returns only the stored text, so it is null for the no-argument and request constructors.
 */
package su.priritia.linguacloud.network;

import java.io.EOFException;

import su.priritia.linguacloud.database.model.OfflineRequest;

public class OfflineException extends EOFException {

    private String message;
    private OfflineRequest request;

    public OfflineException(String message) {
        this.message = message;
    }

    public OfflineException() {
    }

    public OfflineException(OfflineRequest request) {
        this.request = request;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public OfflineRequest getRequest() {
        return request;
    }
}
