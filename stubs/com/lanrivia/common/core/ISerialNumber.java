// Stand-in for the maker's core API (com.lanrivia.common.core), which no registry serves.
package com.lanrivia.common.core;

public interface ISerialNumber extends IProductKey {
}
