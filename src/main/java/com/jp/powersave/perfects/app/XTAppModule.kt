/*
 * Koin definitions: view models are built per owner and repositories as shared singletons. Each
 * constructor argument is resolved with get(). appModule bundles both modules for startKoin.
 */
package com.jp.powersave.perfects.app

import com.jp.powersave.perfects.repository.FeedbackRepository
import com.jp.powersave.perfects.repository.MainRepository
import com.jp.powersave.perfects.repository.RemoteDataSource
import com.jp.powersave.perfects.vm.FeedbackViewModel
import com.jp.powersave.perfects.vm.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    viewModel { FeedbackViewModel(get()) }
    viewModel { MainViewModel(get()) }
}

/**
 * single keeps one instance per Koin container, so every get() shares it.
 */
val repositoryModule = module {
    single { RemoteDataSource() }
    single { FeedbackRepository(get()) }
    single { MainRepository(get()) }
}

val appModule = listOf(viewModelModule, repositoryModule)
