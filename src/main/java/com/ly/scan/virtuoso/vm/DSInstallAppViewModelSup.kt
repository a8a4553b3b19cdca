/*
 * Holds its repository publicly for callers and adds no state or calls.
 */
package com.ly.scan.virtuoso.vm

import com.ly.scan.virtuoso.repository.InstallAppRepositoryDS
import com.ly.scan.virtuoso.vm.base.DSBaseViewModel

class DSInstallAppViewModelSup(val installAppRepository: InstallAppRepositoryDS) : DSBaseViewModel()
