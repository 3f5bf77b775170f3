package com.sollario.psreadersdkcontainer.model

/** The row an editions list shows in place of its editions while there is no connection. */
class NoInternetModel
