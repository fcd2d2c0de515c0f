/*
 * Holds static, process-wide lists shared by every screen: saved cards and wallets as plain lists,
 * and bank lists keyed by channel. The bank setters store a copy under the channel, replacing any
 * earlier list, and every bank call locks the class.
 */
package app.common;

import com.lanreza.paysdk.pay.model.Card;
import com.lanreza.paysdk.pay.model.NetBanking;
import com.lanreza.paysdk.pay.model.Wallets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists of one pay session (saved cards, banks by channel, wallets), emptied when the cashier
 * closes.
 */
public final class CardCache {

    public static final List<Card> cards = new ArrayList<>();
    public static final Map<String, List<NetBanking>> netBanks = new HashMap<>();
    public static final Map<String, List<NetBanking>> popularBanks = new HashMap<>();
    public static final List<Wallets> wallets = new ArrayList<>();

    private CardCache() {
    }

    /**
     * Returns null when nothing was saved for the channel.
     */
    public static synchronized List<NetBanking> getPopularBanks(String channel) {
        return popularBanks.get(channel);
    }

    public static synchronized void saveAll(String channel, List<NetBanking> banks) {
        netBanks.put(channel, new ArrayList<>(banks));
    }

    public static synchronized void savePopular(String channel, List<NetBanking> banks) {
        popularBanks.put(channel, new ArrayList<>(banks));
    }

    /**
     * Replaces the whole wallet list under a lock on the list itself, not the class, so it never
     * waits on the bank calls.
     */
    public static void cache(List<Wallets> list) {
        synchronized (wallets) {
            wallets.clear();
            wallets.addAll(list);
        }
    }
}
