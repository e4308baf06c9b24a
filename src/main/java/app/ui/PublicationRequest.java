/*
 * Plain serializable holder for one publication request's fields. The fixed serialVersionUID lets
 * stored instances keep deserializing after recompilation.
 */
package app.ui;

import java.io.Serializable;

public final class PublicationRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pubGuid;
    public String title;
    public String authType;
    public String password;
    public String sequence;
    public String refGuid;
    public String refPass;
    public String message;

    public String getMessage() {
        return message;
    }
}
