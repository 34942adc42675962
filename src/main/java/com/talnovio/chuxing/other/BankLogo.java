/*
 * Maps bank and payment-service display names to drawable resource ids for their logos. BankMap
 * builds the table once when the class loads, and both static lookups share it. A name must match
 * a key exactly, Chinese characters included.
 */
package com.talnovio.chuxing.other;

import com.talnovio.chuxing.baima.R;

import java.util.HashMap;
import java.util.Map;

public class BankLogo {
    /**
     * Static map built during class initialization; nothing in this class changes it afterwards.
     */
    private static Map<String, Integer> list = new BankMap().get();

    public static String[] getBankNames() {
        // The names come from a HashMap, so they appear in hash order, not in the order they were
        // added.
        String[] ret = new String[list.size()];
        int i = 0;
        for (Map.Entry<String, Integer> item : list.entrySet()) {
            ret[i++] = item.getKey();
        }
        return ret;
    }

    public static Integer getdrawableId(String name) {
        // Returns null for an unknown name, so a caller that unboxes to int must check first.
        return list.get(name);
    }

    static class BankMap {
        Map<String, Integer> get() {
            Map<String, Integer> list = new HashMap<>();
            list.put("中国农业银行", R.drawable.ps_abc);
            list.put("支付宝", R.drawable.ps_alipay);
            list.put("北京银行", R.drawable.ps_bjb);
            list.put("中国银行", R.drawable.ps_boc);
            list.put("中国建设银行", R.drawable.ps_ccb);
            list.put("中国光大银行", R.drawable.ps_cebb);
            list.put("兴业银行", R.drawable.ps_cib);
            list.put("中信银行", R.drawable.ps_citic);
            list.put("招商银行", R.drawable.ps_cmb);
            list.put("中国民生银行", R.drawable.ps_cmbc);
            list.put("交通银行", R.drawable.ps_comm);
            list.put("浙商银行", R.drawable.ps_czb);
            list.put("广发银行", R.drawable.ps_gdb);
            list.put("华夏银行", R.drawable.ps_hxb);
            list.put("中国工商银行", R.drawable.ps_icbc);
            list.put("南京银行", R.drawable.ps_njcb);
            list.put("中国邮政储蓄银行", R.drawable.ps_psbc);
            list.put("平安银行", R.drawable.ps_spa);
            list.put("上海浦东发展银行", R.drawable.ps_spdb);
            list.put("财富通", R.drawable.ps_tenpay);

            return list;
        }
    }
}
