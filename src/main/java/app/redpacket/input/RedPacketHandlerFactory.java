/*
 * Picks the red envelope handler for a business type. Each handler gets the conversation id and
 * the repository fetched once, when the factory is built.
 */
package app.redpacket.input;

import com.dorvolor.api.repository.RedPacketRepository;
import com.dorvolor.im.chat.packet.SendTypeResultVo;
import com.dorvolor.im.chat.packet.handler.RedEnvelopeByCoinHandler;
import com.dorvolor.im.chat.packet.handler.RedEnvelopeByCurrencyHandler;
import com.dorvolor.im.chat.packet.handler.RedEnvelopeHandler;

import app.repository.RepositoryProvider;

public final class RedPacketHandlerFactory {
    public final String conversationId;
    public final RedPacketRepository repository;

    public RedPacketHandlerFactory(String id) {
        conversationId = id;
        repository = RepositoryProvider.INSTANCE.getRedPacketRepository();
    }

    public final RedEnvelopeHandler<SendTypeResultVo> createHandler(int bizType) {
        // Types 1 and 2 get the currency handler, with its flag true only for 2. Every other
        // value, including 0 and 3, gets the coin handler, with its flag true only for 4.
        if (bizType != 2 && bizType != 1) {
            // 币红包
            return new RedEnvelopeByCoinHandler(bizType == 4, conversationId, repository);
        } else {
            // 币种红包
            return new RedEnvelopeByCurrencyHandler(bizType == 2, conversationId, repository);
        }
    }
}
