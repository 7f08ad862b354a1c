/*
 * Carries no count beside the list; its length alone gives the number of blocks.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MallScenesBean;

import java.util.List;

/**
 * The mall's index: its blocks from top to bottom.
 */
public class GetMallIndexBean {
    public List<MallScenesBean> blocks;
}
