/*
 * Keeps a RemoteDataSourceDS reference but exposes no methods of its own.
 */
package com.ly.scan.virtuoso.repository

import com.ly.scan.virtuoso.repository.datasource.RemoteDataSourceDS

class InstallAppRepositoryDS(val remoteDataSource: RemoteDataSourceDS) {
}
