/*
 * Holds one catalog of the item list: its position, id, three localized titles, command groups and
 * items. The display language is a single static value shared by every catalog, so setLanguage
 * switches the title that getCatalogTitle returns for all catalogs at once.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import java.io.Serializable;
import java.util.List;

public final class CatalogEntity implements Serializable {

    private int index;
    private int id;
    /**
     * Being static, this is not part of an instance's serialized state, so a deserialized catalog
     * uses whatever language the current process has set.
     */
    private static String language;
    private String catalogTitle_zh;
    private String catalogTitle_en;
    private String catalogTitle_jp;
    private List<CommandGroup> commandGroups;
    private List<BaseItemEntity> items;

    public  String getCatalogTitle_jp() {
        return catalogTitle_jp;
    }

    public  void setCatalogTitle_jp(String catalogTitle_jp) {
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

    public static void setLanguage( String language) {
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

    /**
     * "zh" gives the Chinese title and "ja" the _jp title, both matched without regard to case;
     * any other value, including null, falls back to the English title.
     */
    public String getCatalogTitle() {
        if ("zh".equalsIgnoreCase(getLanguage()))
            return getCatalogTitle_zh();
        if ("ja".equalsIgnoreCase(getLanguage()))
            return getCatalogTitle_jp();
        return getCatalogTitle_en();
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
    public void setItems(List<BaseItemEntity> items) {
        this.items = items;
    }
}
