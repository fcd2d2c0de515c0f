/*
 * Callback through which PAN card data is passed to the host.
 */
package com.lanreza.paysdk;

import com.lanreza.paysdk.pancard.model.PanCardData;

public interface PanCardListener {

    /**
     * pancard 消息回调
     * @param data pan card数据
     */
    void onPanCardEvent(PanCardData data);
}
