package com.jaldevel.drive.kernel.craft

/**
 * A use case whose operations report their outcome, of type T, through its own LiveData.
 */
interface IUseCase<T>
