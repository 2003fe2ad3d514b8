/*
 * Holds one lazily created shared instance; callers set and read its public cateId and flag
 * through getInstance, so every caller sees the same values.
 */
package com.telvonor.search;

/**
 * <p>一级分类 跳 搜索 使用的实体类</p>
 */
public class SearchClassifyToCampaingn {

    private static SearchClassifyToCampaingn mSearchClassifyToCampaingn;

    public String cateId;
    public String flag;

    public static SearchClassifyToCampaingn getInstance(){
        if(mSearchClassifyToCampaingn==null){
            mSearchClassifyToCampaingn = new SearchClassifyToCampaingn();
        }
        return mSearchClassifyToCampaingn;
    }

}
