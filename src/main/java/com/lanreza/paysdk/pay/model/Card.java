/*
 * A saved card or the add-card row, told apart by addCard. Gson fills cardId and maskedCard from
 * the card list's JSON keys. As a Parcelable a card can be written to a Parcel and rebuilt from
 * one.
 */
package com.lanreza.paysdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A saved card of the card list (pay/get_bank_card_list), or the "add card" row.
 */
public class Card extends HeaderListData implements Parcelable {
    @SerializedName("card_id")
    public String cardId;
    @SerializedName("masked_card")
    public String maskedCard;
    public boolean addCard;

    public Card() {
    }

    /**
     * Copies every field, name through the HeaderListData constructor.
     */
    public Card(Card other) {
        super(other.name);
        cardId = other.cardId;
        maskedCard = other.maskedCard;
        addCard = other.addCard;
    }

    public String getCardId() {
        return cardId;
    }

    public String getMaskedCard() {
        return maskedCard;
    }

    public boolean isAddCard() {
        return addCard;
    }

    public void setAddCard(boolean addCard) {
        this.addCard = addCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, cardId, maskedCard, then addCard as 1 or 0. createFromParcel must read them in
     * exactly this order, so a new field goes at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cardId);
        dest.writeString(maskedCard);
        dest.writeInt(addCard ? 1 : 0);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            Card card = new Card();
            card.name = in.readString();
            card.cardId = in.readString();
            card.maskedCard = in.readString();
            card.addCard = in.readInt() == 1;
            return card;
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
