/*
 * The contract the common adapters share: the has*View and onCreate*Item hooks supply the optional
 * fixed rows, getItemType and onCreateItem supply the data rows, and the rest reads or edits the
 * data list. Locations given to the data methods are indexes in the data list, not list positions,
 * so they leave out a head row.
 */
package callara.client.android.uilibrary.adapter;

import java.util.List;

import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * What the common adapters share: a data list with an optional head row before it and optional
 * count and foot rows after it, each row drawn by an AdapterItem.
 */
public interface IAdapter<T> {

    boolean hasHeadView();

    boolean hasCountView();

    boolean hasFootView();

    AdapterHeadItem onCreateHeadItem();

    AdapterFootItem onCreateFootItem();

    AdapterCountItem onCreateCountItem();

    /**
     * Asks the has*View() hooks again and redraws.
     */
    void updateHeaderAndFooter();

    /**
     * Redraws after the foot row changes; in CommonRcvAdapter it is a full redraw, the same as
     * updateHeaderAndFooter.
     */
    void updateFooter();

    void setData(List<T> data);

    List<T> getData();

    int getDataCount();

    void addData(T data);

    void addDatas(List<T> datas);

    void insertData(int location, T data);

    void insertDatas(int location, List<T> datas);

    void addNoRepeatData(T data);

    void addNoRepeatDatas(List<T> datas);

    void insertNoRepeatData(int location, T data);

    void insertNoRepeatDatas(int location, List<T> datas);

    void removeData(int location);

    void removeDatas(int startLocation, int count);

    void removeAllDatas();

    void clearDatas();

    void updateData(int location, T data);

    void replaceDatas(List<T> datas);

    boolean isDataEmpty();

    void release();

    void updateItem(int location);

    boolean contains(T data);

    /**
     * The view type of a data row; position is its index in the data list.
     */
    int getItemType(int position, T model);

    /**
     * Receives the values getItemType returns, so a subclass must return an item for every type it
     * hands out.
     */
    AdapterItem<T> onCreateItem(int viewType);
}
