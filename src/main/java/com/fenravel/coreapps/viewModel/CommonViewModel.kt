/*
 * Holds screen events as LiveData, and the header progress as a StateFlow that starts off at zero.
 */
package com.fenravel.coreapps.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenravel.coreapps.model.HeaderProgressBarModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared by MainActivity and HomeFragment through the activity's ViewModelProvider.
 */
class CommonViewModel : ViewModel() {
    val isVersionUpdateRequired = MutableLiveData<Boolean?>()
    val reloadWebView = MutableLiveData<String>()
    /**
     * The network callback's thread posts to this with postValue.
     */
    val isNetworkAvailable = MutableLiveData<Boolean>()
    val setOneSignalUrl = MutableLiveData<String?>()
    /**
     * Setting an equal status again emits nothing, because StateFlow compares values.
     */
    val progressBarStatus = MutableStateFlow(HeaderProgressBarModel(false, 0))

    fun getProgressBarStatus(status: HeaderProgressBarModel) {
        progressBarStatus.value = status
    }
}
