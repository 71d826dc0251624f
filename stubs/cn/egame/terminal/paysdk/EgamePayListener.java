// Stand-in for the egame billing SDK's listener: the billing service is not rebuilt.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {

    void payCancel(Map<String, String> params);

    void payFailed(Map<String, String> params, int error);

    void paySuccess(Map<String, String> params);
}
