/*
 * Holds a user id as LiveData. passUserIdFromBaseUrl uses setValue, which must run on the main
 * thread.
 */
package com.fenravel.coreapps.viewModel.mainActivity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainActivityViewModel : ViewModel() {
    val userId = MutableLiveData<String>()

    fun passUserIdFromBaseUrl(userId: String) {
        this.userId.value = userId
    }
}
