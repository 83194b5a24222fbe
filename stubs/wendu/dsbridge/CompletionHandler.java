// Stands in for DSBridge's CompletionHandler (wendu.dsbridge, not served by any registry):
// how an async bridge method answers the page, with progress values and a final value.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
