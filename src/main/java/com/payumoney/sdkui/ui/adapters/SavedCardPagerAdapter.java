/*
 * Backs a ViewPager whose first page offers adding a new card and whose later pages each show one
 * saved TransactionInfo card: bank name, credit or debit label, formatted number, bank logo and
 * card-type logo. Page p, for p of 1 or more, shows cards.get(p - 1). Bank details come from
 * bankLogos, looked up by the first six characters of getStatus(), with fixed defaults when there
 * is no entry. Selection is kept in selectedPosition and previousPosition, updated by page clicks
 * and by selectPosition, and reported to the CardSelectionListener. Because getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page, so the highlighter follows the
 * current selection.
 */
package com.payumoney.sdkui.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.payumoney.core.entity.TransactionInfo;
import com.payumoney.core.response.BinDetail;
import com.payumoney.core.utils.CardUtils;
import com.payumoney.graphics.AssetDownloadManager;
import com.payumoney.graphics.AssetsHelper;
import com.payumoney.graphics.ImageCallback;
import com.payumoney.sdkui.R;
import com.payumoney.sdkui.ui.utils.UiUtils;
import com.payumoney.sdkui.ui.widgets.CustomDrawableTextView;

import java.util.HashMap;
import java.util.List;

/*
* View Pagger Adapter for displaying Saved Card items
* */
public class SavedCardPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private SavedCardPagerAdapter.CardSelectionListener listener;
    private final List<TransactionInfo> cards;
    /**
     * Page index of the selected page, or -1 before any selection. It is compared with page
     * positions, not card indexes.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    /**
     * Fixed at construction as cards.size() + 1, so 3 cards give 4 pages. Later changes to the
     * list do not change the page count.
     */
    private final int itemCount;
    private Context context;
    /**
     * Bin details keyed by the first six characters of a card's getStatus(). May be null, in which
     * case every card uses the defaults below.
     */
    private HashMap<String, BinDetail> bankLogos;


    public interface CardSelectionListener {
        void onSelectionChanged(int newSelection, int previousSelection);

        void onAddCardClicked();
    }

    /**
     * Page 0 is the add-card page and reports onAddCardClicked. Other pages report the page
     * selected before, as a page click does.
     */
    public void selectPosition(int position) {
        // The old value is captured before it is overwritten. Selecting page 0 still sets
        // selectedPosition to 0, so the next selection reports 0 as its previous one.
        previousPosition = selectedPosition;
        selectedPosition = position;
        if (selectedPosition == 0) {
            listener.onAddCardClicked();
        } else {
            listener.onSelectionChanged(selectedPosition, previousPosition);
        }


    }

    /**
     * The context is cast to Activity in every image callback, so it must be an Activity or those
     * callbacks throw ClassCastException.
     */
    public SavedCardPagerAdapter(Context context, List<TransactionInfo> cards, HashMap<String, BinDetail> bankLogos, CardSelectionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.cards = cards;
        this.bankLogos = bankLogos;
        itemCount = cards.size() + 1;
    }

    // Returns the number of pages to be displayed in the ViewPager.
    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View layout = inflater.inflate(R.layout.saved_card_item, collection, false);
        RelativeLayout debitCardLayout = (RelativeLayout) layout.findViewById(R.id.saved_card_highlighter_layout);
        LinearLayout layoutAddNew = (LinearLayout) layout.findViewById(R.id.layout_saved_item_add_new_card);
        RelativeLayout layoutSaved = (RelativeLayout) layout.findViewById(R.id.saved_card_inner_layout);
        View linearLayoutHighlighter = layout.findViewById(R.id.highlight_view_saved_card);
        TextView tvCardNumber = (TextView) layout.findViewById(R.id.card_cardNumber);
        TextView tvBankName = (TextView) layout.findViewById(R.id.card_bank_name);
        TextView tvCardType = (TextView) layout.findViewById(R.id.card_type);
        final ImageView imCardBank = (ImageView) layout.findViewById(R.id.bank_logo);
        final CustomDrawableTextView btnAddNewCard = (CustomDrawableTextView) layout.findViewById(R.id.add_new_card);
        final ImageView imageCardType = (ImageView) layout.findViewById(R.id.card_cardType_image);


        debitCardLayout.setTag(position);


        // View.setBackground exists only from API 16 (Jelly Bean). Older devices use the
        // deprecated setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayoutHighlighter.setBackground(UiUtils.getHighlightDrawable(context, UiUtils.getPrimaryColor(context), true, 1, 10, true));
        } else {
            linearLayoutHighlighter.setBackgroundDrawable(UiUtils.getHighlightDrawable(context, UiUtils.getPrimaryColor(context), true, 1, 10, true));
        }


        // Page 0 is the add-new-card page; saved cards start at page 1
        if (position == 0) {
            // The whole page and its add button both lead to onAddCardClicked. This page never
            // changes selectedPosition through a click.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddCardClicked();
                }
            });


            btnAddNewCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddCardClicked();
                }
            });

            tvBankName.setText(context.getString(R.string.default_bank_name));
            // "CID000" is the same key the saved-card pages fall back to when no bank name is
            // known.
            AssetDownloadManager.getInstance().getBankLogo("CID000", new ImageCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    // Logo downloads can finish after the activity has begun finishing. The image
                    // is then left unset instead of touching a view that is going away.
                    if (!((Activity) context).isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                        imCardBank.setImageDrawable(bd);
                    }
                }

                @Override
                public void onFallback(final Bitmap bitmap) {
                    if (!((Activity) context).isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                        imCardBank.setImageDrawable(bd);
                    }
                }
            });


            if (cards.size() != 0) {
                final TransactionInfo card = cards.get(position);

                tvBankName.setText(context.getString(R.string.default_bank_name));
                tvCardNumber.setText(UiUtils.formatCardNumber(card.getStatus(), card.getTransactionMessage()));

                AssetDownloadManager.getInstance().getCardTypeLogo(AssetsHelper.getCard(CardUtils.getCardType(card.getTransactionMessage())), new ImageCallback() {
                    @Override
                    public void onLoaded(final Bitmap bitmap) {
                        if (!((Activity) context).isFinishing()) {
                            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                            imageCardType.setImageDrawable(bd);
                        }
                    }

                    @Override
                    public void onFallback(final Bitmap bitmap) {
                        if (!((Activity) context).isFinishing()) {
                            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                            imageCardType.setImageDrawable(bd);
                        }
                    }
                });
            }

            // INVISIBLE keeps the saved-card layout's space while the add-new layout is shown over
            // it. Saved-card pages swap the two below.
            layoutAddNew.setVisibility(View.VISIBLE);
            layoutSaved.setVisibility(View.INVISIBLE);

        } else {
            // The highlighter is only made visible here, at page creation. A change of selection
            // shows once pages are rebuilt, which POSITION_NONE allows on notifyDataSetChanged.
            if (selectedPosition == position) {
                linearLayoutHighlighter.setVisibility(View.VISIBLE);
            }
            // Same bookkeeping as selectPosition for a non-zero page, run when the page itself is
            // tapped. This path does not call notifyDataSetChanged.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    listener.onSelectionChanged(selectedPosition, previousPosition);
                }
            });


            // Saved cards are shifted by one because page 0 is the add-new page: page 1 shows
            // cards.get(0), and page 3 with 3 cards shows cards.get(2).
            final TransactionInfo card = cards.get(position - 1);

            // All three values are set in both branches below. cid feeds the bank logo,
            // cardNetwork the number formatting and card-type logo, and cardType the label.
            String cid = "";
            String cardNetwork = "";
            String cardType = "";


            // The key is the first six characters of getStatus(). A shorter value makes substring
            // throw StringIndexOutOfBoundsException.
            if (bankLogos != null && bankLogos.get(card.getStatus().substring(0, 6)) != null) {
                // A usable bank name is both shown and used as the logo key. A null, empty or
                // "null" name falls back to the default name and the "CID000" key.
                if (bankLogos.get(card.getStatus().substring(0, 6)).getBankName() != null && !bankLogos.get(card.getStatus().substring(0, 6)).getBankName().equalsIgnoreCase("null") && !bankLogos.get(card.getStatus().substring(0, 6)).getBankName().isEmpty()) {
                    cid = bankLogos.get(card.getStatus().substring(0, 6)).getBankName();
                    tvBankName.setText(cid);
                } else {
                    cid = "CID000";
                    tvBankName.setText(context.getString(R.string.default_bank_name));
                }

                // Category "cc" in any letter case gives the credit label; every other category
                // gives the debit label.
                if (bankLogos.get(card.getStatus().substring(0, 6)).getCategory().equalsIgnoreCase("cc")) {
                    cardType = context.getResources().getString(R.string.payu_credit);
                } else {
                    cardType = context.getResources().getString(R.string.payu_debit);
                }

                // cardNetwork holds the card type from the bin details, or
                // falls back to the transaction message. It feeds both number formatting and the
                // card-type logo.
                if (bankLogos.get(card.getStatus().substring(0, 6)).getCardType() != null && !bankLogos.get(card.getStatus().substring(0, 6)).getCardType().equalsIgnoreCase("null") && !bankLogos.get(card.getStatus().substring(0, 6)).getCardType().isEmpty()) {
                    cardNetwork = bankLogos.get(card.getStatus().substring(0, 6)).getCardType();
                } else {
                    cardNetwork = card.getTransactionMessage();
                }

            } else {
                // Without bin details, the card's own getAmount() decides credit or debit through
                // the same "cc" test, and the network comes from getTransactionMessage().
                cid = "CID000";
                tvBankName.setText(context.getString(R.string.default_bank_name));
                if (card.getAmount().equalsIgnoreCase("cc")) {
                    cardType = context.getResources().getString(R.string.payu_credit);
                } else {
                    cardType = context.getResources().getString(R.string.payu_debit);
                }
                cardNetwork = card.getTransactionMessage();
            }
            // The label is shown wrapped in parentheses after the card number.
            tvCardType.setText("(" + cardType + ")");
            // Formatting uses the network picked above, so bin details and the transaction message
            // can give different layouts for the same number.
            tvCardNumber.setText(UiUtils.formatCardNumber(card.getStatus(), cardNetwork));

            AssetDownloadManager.getInstance().getBankLogo(cid, new ImageCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    if (!((Activity) context).isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                        imCardBank.setImageDrawable(bd);
                    }
                }

                @Override
                public void onFallback(final Bitmap bitmap) {
                    if (!((Activity) context).isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                        imCardBank.setImageDrawable(bd);
                    }
                }
            });

            // The network is upper-cased before the card-type lookup, so a lower-case value from
            // either source maps the same way.
            AssetDownloadManager.getInstance().getCardTypeLogo(AssetsHelper.getCard(CardUtils.getCardType(cardNetwork.toUpperCase())), new ImageCallback() {
                @Override
                public void onLoaded(final Bitmap bitmap) {
                    if (!((Activity) context).isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                        imageCardType.setImageDrawable(bd);
                    }
                }

                @Override
                public void onFallback(final Bitmap bitmap) {
                    if (!((Activity) context).isFinishing()) {
                        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                        imageCardType.setImageDrawable(bd);
                    }
                }
            });


            // Mirror of the add-new page: the saved-card layout is shown and the add-new layout
            // hidden without giving up its space.
            layoutAddNew.setVisibility(View.INVISIBLE);
            layoutSaved.setVisibility(View.VISIBLE);

        }
        // The inflated view is both added to the pager and returned as the page key, so
        // isViewFromObject can match it by identity and destroyItem can remove it.
        collection.addView(layout);
        return layout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and re-instantiate all pages on
        // notifyDataSetChanged. That rerun of instantiateItem is what refreshes the highlighter
        // for a new selectedPosition.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
