/*
 * Holds one scratch card read from a JSON object: its id, the award number nested under
 * scratchAward, a cover image, product images and a list of awards. The constructor splits the
 * products array into one main image and the rest, and wraps each awards entry in the inner Award
 * type. getAmount and getImg then look up an award by its position. Only JSONException is caught,
 * so parsing stops at the first malformed value and later fields keep their defaults.
 */
package com.bc.lmsp.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchCardDto {
    int id;            //id
    int awardNum;      //刮刮卡奖励第几张
    String coverImg;      //封面 链接
    String[] products;      //商品图片
    String productMain; // 主商品图片
    List<Award> awardList;

    public ScratchCardDto(JSONObject object) {
        try {
            if (object.has("id")) {
                this.id = object.getInt("id");
            }
            if (object.has("scratchAward")) {
                // awardNum is read only from inside the scratchAward object; a top-level awardNum
                // key is ignored.
                JSONObject jsonScratchAward = object.getJSONObject("scratchAward");

                if (jsonScratchAward.has("awardNum")) {
                    this.awardNum = jsonScratchAward.getInt("awardNum");
                }
            }

            if (object.has("coverImg")) {
                this.coverImg = object.getString("coverImg");
            }
            if (object.has("products")) {
                JSONArray jsonArray = object.getJSONArray("products");
                // 第一张为主商品图片, 其余为商品图片
                products = new String[Math.max(0, jsonArray.length() - 1)];
                // Example: ["a","b","c"] gives productMain "a" and products ["b","c"]. An empty
                // array gives productMain null and a zero-length products, with Math.max keeping
                // the size from becoming -1.
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i == 0) {
                        this.productMain = jsonArray.getString(i);
                    } else {
                        products[i - 1] = jsonArray.getString(i);
                    }
                }
            }
            if (object.has("awards")) {
                JSONArray jsonArray = object.getJSONArray("awards");
                // Each Award constructor catches its own errors, so a malformed entry is still
                // added with default amount and img. This keeps list positions aligned with the
                // JSON array.
                awardList = new ArrayList<Award>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    awardList.add(new Award(jsonArray.getJSONObject(i)));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String[] getProducts() {
        return products;
    }

    public void setProducts(String[] products) {
        this.products = products;
    }

    public List<Award> getAwardList() {
        return awardList;
    }

    /**
     * Requires the awards key to have been present and index to lie within the list. Otherwise a
     * NullPointerException or IndexOutOfBoundsException is thrown; getImg has the same rule.
     */
    public int getAmount(int index) {
        return awardList.get(index).getAmount();
    }

    public String getImg(int index) {
        return awardList.get(index).getImg();
    }

    public void setAwardList(List<Award> awardList) {
        this.awardList = awardList;
    }

    public int getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(int awardNum) {
        this.awardNum = awardNum;
    }

    public String getProductMain() {
        return productMain;
    }

    public void setProductMain(String productMain) {
        this.productMain = productMain;
    }

    /**
     * Non-static inner class, so each Award keeps a reference to the ScratchCardDto that created
     * it.
     */
    class Award {
        int amount;
        String img;

        public Award(JSONObject json) {
            try {
                if (json.has("amount")) {
                    this.amount = json.getInt("amount");
                }
                if (json.has("img")) {
                    this.img = json.getString("img");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

}
