/*
 * Requests a board through BoardRequest unchanged, only decoding the response with the charset
 * EncodingUtil.getDefaultCharset returns.
 */
package app.bbs.request;

import info.zalmenex.android.tuboroid.core.data.base.BoardInfo;
import loader.BoardRequest;
import util.EncodingUtil;

public class BoardLoader extends BoardRequest {

	public BoardLoader(BoardInfo board, BoardRequest.Listener listener) {
		super(board, listener);
	}

	@Override
	protected String getEncoding() {
		return EncodingUtil.getDefaultCharset();
	}
	
}
