/*
 * Decodes the response body bytes into a String using the platform default charset; a null body
 * leaves the content null.
 */
package com.welretia;

abstract class TextHttpResponseHandler extends HttpResponseHandler<String> {
    private String      content = null;

    @Override
    protected void parse(byte[] binary) {
        if (binary != null)
            content = new String(binary);
    }

    @Override
    protected String getContent() {
        return content;
    }
}
