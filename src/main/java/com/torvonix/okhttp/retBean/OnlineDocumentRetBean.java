package com.torvonix.okhttp.retBean;

/**
 * The online document list.
 */
public class OnlineDocumentRetBean extends BaseRetBean {
}
