ds structure list 5
