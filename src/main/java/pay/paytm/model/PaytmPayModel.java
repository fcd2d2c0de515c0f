/*
 * Empty model class that lets payment data be typed as BaseDataModel.
 */
package pay.paytm.model;

import net.one97.paytm.nativesdk.common.model.BaseDataModel;

public class PaytmPayModel implements BaseDataModel {

}
