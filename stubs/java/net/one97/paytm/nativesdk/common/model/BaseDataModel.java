// Stand-in for the Paytm native SDK's data model marker (a billing SDK that no registry serves).
package net.one97.paytm.nativesdk.common.model;

public interface BaseDataModel {
}
