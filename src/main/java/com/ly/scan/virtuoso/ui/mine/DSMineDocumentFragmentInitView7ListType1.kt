package com.ly.scan.virtuoso.ui.mine

import com.google.gson.reflect.TypeToken

class DSMineDocumentFragmentInitView7ListType1 : TypeToken<List<String>>() {
}
