/*
 * Picks the receive delegate for a type code. Type 1 yields a new ReceiveCoinDelegate; any other
 * value, including 0 or a negative number, yields a new ReceiveMoneyDelegate. Each call creates a
 * fresh instance.
 */
package i.t.d.l.e.model;

import com.dorvolor.im.mine.receive.index.IReceiveDelegate;
import com.dorvolor.im.mine.receive.index.ReceiveCoinDelegate;
import com.dorvolor.im.mine.receive.index.ReceiveMoneyDelegate;

public final class ReceiveDelegateFactory {
    public static final ReceiveDelegateFactory INSTANCE = new ReceiveDelegateFactory();
    public final IReceiveDelegate createDelegate(int type) {
        if (type == 1) {
            return new ReceiveCoinDelegate();
        }
        return new ReceiveMoneyDelegate();
    }
}
