/*
 * Holds one catalog: its id, position index, titles in three languages, its command groups and its
 * items. The language used to pick a title is static, so setting it once changes getCatalogTitle
 * for every catalog at the same time.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import java.io.Serializable;
import java.util.List;

public final class CatalogEntity implements Serializable {

    /**
     * Shared by all instances. It is null until setLanguage runs, and a null value makes
     * getCatalogTitle fall back to the English title.
     */
    private static String language;
    private int id;
    private int index;
    private String catalogTitle_zh;
    private String catalogTitle_jp;
    private String catalogTitle_en;
    private List<CommandGroup> commandGroups;
    private List<BaseItemEntity> items;

    public CatalogEntity() {

    }

    public String getCatalogTitle_jp() {
        return catalogTitle_jp;
    }

    public void setCatalogTitle_jp(String catalogTitle_jp) {
        this.catalogTitle_jp = catalogTitle_jp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        CatalogEntity.language = language;
    }

    public String getCatalogTitle_zh() {
        return catalogTitle_zh;
    }

    public void setCatalogTitle_zh(String catalogTitle_zh) {
        this.catalogTitle_zh = catalogTitle_zh;
    }

    public String getCatalogTitle_en() {
        return catalogTitle_en;
    }

    public void setCatalogTitle_en(String catalogTitle_en) {
        this.catalogTitle_en = catalogTitle_en;
    }

    public String getCatalogTitle() {
        // Matches case-insensitively: zh picks the Chinese title, ja picks the title stored in the
        // _jp field, and any other code, such as en or fr, picks the English title.
        if ("zh".equalsIgnoreCase(getLanguage())) {
            return getCatalogTitle_zh();
        } else if("ja".equalsIgnoreCase(getLanguage())) {
            return getCatalogTitle_jp();
        } else {
            return getCatalogTitle_en();
        }
    }

    public List<CommandGroup> getCommandGroups() {
        return commandGroups;
    }

    public void setCommandGroups(List<CommandGroup> commandGroups) {
        this.commandGroups = commandGroups;
    }

    public List<BaseItemEntity> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, so later changes made through either reference are seen by
     * both.
     */
    public void setItems(List<BaseItemEntity> items) {
        this.items = items;
    }
}
