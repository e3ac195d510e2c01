/*
 * Banner response: a string code plus a TopViewModel list, the type Constant.data_banner holds.
 */
package com.wy.xringapp.model;

import com.wy.xringapp.handle.TopViewModel;
import java.util.List;

public class BannerInfo {

    private String code;
    private List<TopViewModel> data;

    public String getCode() {
        return code;
    }

    public List<TopViewModel> getData() {
        return data;
    }
}
