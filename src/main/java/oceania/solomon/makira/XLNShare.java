package oceania.solomon.makira;

import oceania.solomon.makira.login.XLNWeChatShareDelegate;

/**
 * Holds the delegate that hears the outcome of the LINE, DuoLiao, Yuni and MostOne shares; the
 * caller (Unity) hands it in.
 */
public class XLNShare {

    /**
     * Volatile, so a thread that skips the lock in sharedInstance sees a fully built instance.
     */
    private static volatile XLNShare instance;

    private XLNWeChatShareDelegate delegate;

    public static XLNShare sharedInstance() {
        if (instance == null) {
            synchronized (XLNShare.class) {
                if (instance == null) {
                    instance = new XLNShare();
                }
            }
        }
        return instance;
    }

    public XLNWeChatShareDelegate getDelegate() {
        return delegate;
    }

    /**
     * The delegate is kept until it is replaced.
     */
    public void setDelegate(XLNWeChatShareDelegate delegate) {
        this.delegate = delegate;
    }
}
