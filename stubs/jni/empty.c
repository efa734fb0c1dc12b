/* Stand-in for one of the maker's native engine libraries: empty, since libmakeup holds every native the app calls. */
