package com.pr.ship.bianji

typealias ViewIds = R.id
