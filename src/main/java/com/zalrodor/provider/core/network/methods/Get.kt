/*
 * Adds nothing to BaseRequest; the URL is passed straight through and all behaviour comes from the
 * base class.
 */
package com.zalrodor.provider.core.network.methods

import b7.BaseRequest

class Get(Url: String) : BaseRequest(Url)
