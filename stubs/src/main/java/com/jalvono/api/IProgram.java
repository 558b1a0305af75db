// Stand-in for the PLM server SDK (com.jalvono.api): a program.
package com.jalvono.api;

public interface IProgram extends IDataObject {
}
