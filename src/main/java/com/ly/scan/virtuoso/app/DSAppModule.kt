/*
 * Sets up the Koin dependency graph. ViewModels are resolved from a separate module of lazily
 * built singletons, and every repository receives the same RemoteDataSourceDS instance.
 */
package com.ly.scan.virtuoso.app

import com.ly.scan.virtuoso.repository.CameraRepositor
import com.ly.scan.virtuoso.repository.FeedbackRepositoryDS
import com.ly.scan.virtuoso.repository.InstallAppRepositoryDS
import com.ly.scan.virtuoso.repository.MainRepositoryDS
import com.ly.scan.virtuoso.repository.datasource.RemoteDataSourceDS
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import com.ly.scan.virtuoso.vm.DSFeedbackViewModelSup
import com.ly.scan.virtuoso.vm.DSInstallAppViewModelSup
import com.ly.scan.virtuoso.vm.DSMainViewModelSup

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each viewModel entry registers a lifecycle-bound factory, and get() resolves its constructor
 * argument by type, which must be defined in a loaded module.
 */
val viewModelModule = module {

    // this:Module
    viewModel { DSFeedbackViewModelSup(get()) }
    viewModel { DSMainViewModelSup(get()) }
    viewModel { DSInstallAppViewModelSup(get()) }
    viewModel { DSCameraViewModel(get()) }
}

val repositoryModule = module {

    // this:Module
    single(createdAtStart = false) { RemoteDataSourceDS() }
    single(createdAtStart = false) { FeedbackRepositoryDS(get<RemoteDataSourceDS>()) }
    single(createdAtStart = false) { MainRepositoryDS(get<RemoteDataSourceDS>()) }
    single(createdAtStart = false) { InstallAppRepositoryDS(get<RemoteDataSourceDS>()) }
    single(createdAtStart = false) { CameraRepositor(get<RemoteDataSourceDS>()) }
}

/**
 * Groups both modules so they load together.
 */
val appModule = listOf(viewModelModule, repositoryModule)
