/*
 * Holds the recipient, copy address, subject and body of an email. Only the subject can change
 * after construction, through setSubject.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * The parts of a mailto link (Utils.getEmailData).
 */
public class EmailData {
    private final String to;
    private final String cc;
    /**
     * Not final, unlike the other fields, because setSubject replaces it.
     */
    private String subject;
    private final String body;

    public EmailData(String to, String cc, String subject, String body) {
        this.to = to;
        this.cc = cc;
        this.subject = subject;
        this.body = body;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }
}
