/*
 * Lets an adapter report view-type count, per-item view type and layout.
 */
package com.quasalio.onemovie.adapter;

/**
 * <p>Adapter多种条目的类型支持</p>
 */
public interface MultiItemTypeSupport<T>
{
    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getLayoutId(int position, T t);
}
