/*
 * DataSource reports each load's success or failure here on the UI thread.
 */
package com.garnoRel.boluotv.datasource;

public interface DataSourceDelegate {
    public void OnDidFinishLoad(int nTag);
    public void OnDidFailLoad(int nTag, String msg, int httpReturnCode);
}
