/*
 * Product list reply: data is a list of products, each with a referenceId, texts, a photo, a tab,
 * an int price and an int status.
 */
package com.weltario.play.bean;

import java.util.List;

/**
 * Reply of the product list request.
 */
public class ThirdProduc extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Read-only product entry. Unset fields hold Java defaults, so a missing price or status reads
     * as 0 and a missing string as null.
     */
    public static class DataBean {
        private String referenceId;
        private String displayName;
        private String descripton;
        private String photo;
        private String tab;
        private int price;
        private int status;

        public String getReferenceId() {
            return referenceId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDescripton() {
            return descripton;
        }

        public String getPhoto() {
            return photo;
        }

        public String getTab() {
            return tab;
        }

        public int getPrice() {
            return price;
        }

        public int getStatus() {
            return status;
        }
    }
}
