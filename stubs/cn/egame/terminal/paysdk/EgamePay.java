// Stand-in for the egame billing SDK: the billing service is not rebuilt. It logs what it is
// asked and answers every purchase unpaid, through payFailed.
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EgamePay {

    /** The error that payFailed carries: no billing service is here to take the payment. */
    public static final int NO_SERVICE = -1;

    public static void init(Context context) {
        Log.i("EgamePay", "init " + context);
    }

    public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
        Log.i("EgamePay", "pay " + params.get("toolsAlias") + " " + params.get("toolsDesc") + ": unpaid");
        listener.payFailed(params, NO_SERVICE);
    }
}
